/*
 * Exercises SarPipeline over a fresh in-memory TRREE connection. It covers pipeline creation and
 * validation from XML configuration, and store-then-load round trips of GATE documents with
 * features kept either as properties or as a bag. It also covers closing every search during load,
 * the content switch, the error for an unknown URI, the stage context, and the NamingUtility URI
 * rules. The store and load branches always run the document stage first and then the features
 * stage.
 */
package com.zenvatra.ordi.sar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvatra.ordi.iterator.CloseableIterator;
import com.zenvatra.ordi.trree.TRREEAdapter;
import com.zenvatra.ordi.trree.TRREEConnection;
import com.zenvatra.platform.rdf.RdfQuery;

import gate.Document;
import gate.corpora.DocumentContentImpl;
import gate.corpora.DocumentImpl;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.apache.commons.pipeline.PipelineCreationException;
import org.apache.commons.pipeline.StageException;
import org.junit.Test;
import org.openrdf.model.impl.URIImpl;

public class SarPipelineTest {

    /**
     * Body for the pipeline element, with store and load branches. In each branch the features
     * stage comes after the document stage, as the features handlers expect.
     */
    static final String BRANCHES = "<branch key='store'>"
            + "<stage className='com.zenvatra.ordi.sar.handlers.gate.DocumentStoreHandler'/>"
            + "<stage className='com.zenvatra.ordi.sar.handlers.gate.DocumentFeaturesStoreHandler'/></branch>"
            + "<branch key='load'>"
            + "<stage className='com.zenvatra.ordi.sar.handlers.gate.DocumentLoadHandler'/>"
            + "<stage className='com.zenvatra.ordi.sar.handlers.gate.DocumentFeaturesLoadHandler'/></branch>";

    /**
     * Set by a field initializer, so JUnit's new instance per test method gives each test an empty
     * store.
     */
    TRREEConnection con = new TRREEConnection(new TRREEAdapter());

    static URL config(String body) throws Exception {
        // create takes the configuration as a URL, so the body is written inside a pipeline
        // element to a temporary file.
        File file = File.createTempFile("pipeline", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "<pipeline>" + body + "</pipeline>");
        return file.toURI().toURL();
    }

    static Document document(String name, Map<String, String> features) throws Exception {
        Document doc = new DocumentImpl();
        doc.setName(name);
        // The content is derived from the name, so a load can be checked against "Content of "
        // followed by the name.
        doc.setContent(new DocumentContentImpl("Content of " + name));
        doc.getFeatures().putAll(features);
        return doc;
    }

    SarPipeline started(SarPipeline sar) throws Exception {
        sar.start();
        return sar;
    }

    @Test
    public void create() throws Exception {
        // The default configuration has at least a store branch and a load branch.
        assertTrue(SarPipeline.create(con, con).pipeline.getBranches().keySet().containsAll(List.of("store", "load")));
        assertEquals("x", SarPipeline.create(con, con, config("<env key='a' value='x'/>" + BRANCHES)).getEnv("a"));
        try {
            // Cutting BRANCHES at the load branch leaves only the store branch, which validation
            // rejects with the exact message below.
            SarPipeline.create(con, con, config(BRANCHES.substring(0, BRANCHES.indexOf("<branch key='load'>"))));
            fail("no load branch");
        } catch (PipelineCreationException e) {
            assertEquals("Failed to validate pipeline: Pipeline must have a 'load' branch.", e.getMessage());
        }
    }

    @Test
    public void storeAndLoadWithFeaturesAsProperties() throws Exception {
        SarPipeline sar = started(SarPipeline.create(con, con));
        sar.store(document("props doc", Map.of("author", "Ann", "pages", "12")));

        Document byUri = sar.load(new URIImpl(NamingUtility.documentUri("props doc")));
        assertEquals("props doc", byUri.getName());
        assertEquals("Content of props doc", byUri.getContent().toString());
        assertEquals("Ann", byUri.getFeatures().get("author"));
        assertEquals("12", byUri.getFeatures().get("pages"));

        // A bare document loaded by name alone receives its content and a feature map exactly
        // equal to the stored one.
        Document byName = new DocumentImpl();
        byName.setName("props doc");
        sar.load(byName);
        assertEquals("Content of props doc", byName.getContent().toString());
        assertEquals(Map.of("author", "Ann", "pages", "12"), byName.getFeatures());

        // As properties, feature keys must fit into a property name: a key with a space fails the
        // features stage, surfacing as a StageException caused by SARSyntaxException.
        try {
            sar.store(document("bad key doc", Map.of("bad key", "v")));
            fail("a key with a space cannot be a property");
        } catch (StageException e) {
            assertTrue(e.getCause() instanceof SARSyntaxException);
        }
    }

    @Test
    public void storeAndLoadWithFeaturesInBag() throws Exception {
        SarPipeline sar = started(SarPipeline.create(con, con, config("<env key='sar.featuresInBag' value='true'/>" + BRANCHES)));
        // In bag mode, a key with a space and a value with quotes are both stored, and both come
        // back unchanged.
        Map<String, String> features = Map.of("k", "abc", "bad key", "\"quoted\"");
        sar.store(document("bag doc", features));

        Document doc = new DocumentImpl();
        doc.setName("bag doc");
        sar.load(doc);
        assertEquals(features, doc.getFeatures());
        assertEquals("Content of bag doc", doc.getContent().toString());
    }

    @Test
    public void loadClosesEverySearch() throws Exception {
        // A one-element array, so the lambdas below can change the count.
        final int[] open = {0};
        // This proxy RdfQuery forwards each call to con and wraps every returned iterator in a
        // second proxy. The count goes up on each search and down on each close, and it must be
        // back to zero after every load.
        RdfQuery counting = (RdfQuery) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {RdfQuery.class}, (q, qm, qa) -> {
            final CloseableIterator<?> it = (CloseableIterator<?>) qm.invoke(con, qa);
            open[0]++;
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {CloseableIterator.class}, (i, im, ia) -> {
                open[0] -= im.getName().equals("close") ? 1 : 0;
                return im.invoke(it, ia);
            });
        });
        // Runs once in property mode and once in bag mode. The document name ends in the env
        // string's length, 0 or its full length, so the two documents differ.
        for (String env : List.of("", "<env key='sar.featuresInBag' value='true'/>")) {
            SarPipeline sar = started(SarPipeline.create(con, counting, config(env + BRANCHES)));
            sar.store(document("closed doc " + env.length(), Map.of("k", "v")));
            assertEquals("v", sar.load(new URIImpl(NamingUtility.documentUri("closed doc " + env.length()))).getFeatures().get("k"));
            assertEquals(0, open[0]);
        }
    }

    @Test
    public void includeContentFalse() throws Exception {
        SarPipeline sar = started(SarPipeline.create(con, con, config("<env key='sar.includeDocumentContent' value='false'/>" + BRANCHES)));
        sar.store(document("no content doc", Map.of()));
        // With content switched off, no content file exists where a FileContentStorage would have
        // put it.
        assertFalse(new File(new FileContentStorage("c:\\temp").makePath(NamingUtility.documentUri("no content doc"))).exists());

        Document doc = new DocumentImpl();
        doc.setName("no content doc");
        sar.load(doc);
        assertEquals("no content doc", doc.getName());
        // The loaded document keeps its name but gets empty content.
        assertEquals(0L, (long)doc.getContent().size());
    }

    @Test
    public void loadUnknownUri() throws Exception {
        SarPipeline sar = started(SarPipeline.create(con, con));
        try {
            // A URI that was never stored fails in the load stage with SARDataIntegrityException
            // and the exact message below.
            sar.load(new URIImpl(NamingUtility.documentUri("never stored")));
            fail("nothing stored");
        } catch (StageException e) {
            assertTrue(e.getCause() instanceof SARDataIntegrityException);
            assertEquals("No statements found.", e.getCause().getMessage());
        }
    }

    @Test
    public void stageContext() throws Exception {
        SarPipeline sar = SarPipeline.create(con, con);
        // An unset featuresInBag reads back as Boolean.FALSE, not null, even on a pipeline that
        // was never started.
        assertEquals(Boolean.FALSE, sar.getEnv(SarPipelineSettings.featuresInBag));
        final List<EventObject> heard = new ArrayList<EventObject>();
        sar.registerListener(heard::add);
        EventObject ev = new EventObject(this);
        // raise hands that very event object to the registered listener.
        sar.raise(ev);
        assertSame(ev, heard.get(0));
    }

    @Test
    public void namingRules() {
        // setUri is the annotation set URI of "my set" inside the document "my doc".
        String setUri = NamingUtility.annotationSetUri(NamingUtility.documentUri("my doc"), "my set");
        // Spaces are percent-encoded in both the persistent id and the set name.
        assertEquals("my%20doc", NamingUtility.persistentId(NamingUtility.documentUri("my doc")));
        assertEquals("my%20set", NamingUtility.annotationSetName(setUri));
        assertEquals(Integer.valueOf(7), NamingUtility.annotationId(setUri + "#7"));
        // Each extractor rejects a URI of the wrong level: a set URI is not a document URI, an
        // annotation URI is not a set URI, and a set URI carries no annotation id.
        assertThrows(IllegalArgumentException.class, () -> NamingUtility.persistentId(setUri));
        assertThrows(IllegalArgumentException.class, () -> NamingUtility.annotationSetName(setUri + "#7"));
        assertThrows(IllegalArgumentException.class, () -> NamingUtility.annotationId(setUri));
        // A null set name formats as default and unformats back to null; any other name makes the
        // round trip unchanged.
        assertEquals("default", NamingUtility.formatName(null));
        assertNull(NamingUtility.unformatName("default"));
        assertEquals("my set", NamingUtility.unformatName(NamingUtility.formatName("my set")));
        assertTrue(NamingUtility.isDocumentUri(NamingUtility.documentUri("doc")));
        assertFalse(NamingUtility.isDocumentUri(setUri));
    }
}
