/*
 * Stand-in for Apache Commons Pipeline, of which no registry serves a release: a small synchronous
 * pipeline with only the members that the SAR calls.
 */
package org.apache.commons.pipeline.config;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.pipeline.Pipeline;
import org.apache.commons.pipeline.PipelineCreationException;
import org.apache.commons.pipeline.PipelineFactory;
import org.apache.commons.pipeline.Stage;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a pipeline from an XML file: a pipeline element holds, in order, env elements (key,
 * value), stage elements (className, with a no-argument constructor) and branch elements (key),
 * each branch holding the same elements as a pipeline. The values "true" and "false" become
 * Booleans, any other value stays a string.
 */
public class DigesterPipelineFactory implements PipelineFactory {

    private final URL url;

    public DigesterPipelineFactory(URL url) {
        this.url = url;
    }

    /**
     * Commons Pipeline's DigesterPipelineFactory applies Commons Digester rules to the file. This
     * stub walks the DOM itself and knows only the env, stage and branch elements described above.
     */
    public Pipeline createPipeline() throws PipelineCreationException {
        try (InputStream in = url.openStream()) {
            return read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception e) {
            throw new PipelineCreationException(String.format("Cannot read a pipeline from %s: %s", url, e));
        }
    }

    private static Pipeline read(Element element) throws ReflectiveOperationException {
        Pipeline pipeline = new Pipeline();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element child = (Element)node;
                String key = child.getAttribute("key");
                switch (child.getTagName()) {
                case "env":
                    String value = child.getAttribute("value");
                    pipeline.setEnv(key, value.equals("true") || value.equals("false") ? Boolean.valueOf(value) : value);
                    break;
                case "stage":
                    pipeline.addStage((Stage)Class.forName(child.getAttribute("className")).getDeclaredConstructor().newInstance());
                    break;
                case "branch":
                    pipeline.addBranch(key, read(child));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown element " + child.getTagName());
                }
            }
        }
        return pipeline;
    }
}
