/*
 * Stores each text file named in args as a GATE document in the SAR, using one in-memory TRREE
 * connection. Each document gets a source and a format feature, and it is then loaded back by the
 * URI derived from its file name. Finally, the stored document names are listed by a SPARQL query
 * that is evaluated directly on the connection. All the work goes through the same connection, so
 * what was stored is what the query sees.
 */
package com.zenvatra.ordi.example;

import com.zenvatra.ordi.iterator.CloseableIterator;
import com.zenvatra.ordi.sar.NamingUtility;
import com.zenvatra.ordi.sar.SarPipeline;
import com.zenvatra.ordi.trree.TRREEAdapter;
import com.zenvatra.ordi.trree.TRREEConnection;

import gate.Document;
import gate.corpora.DocumentContentImpl;
import gate.corpora.DocumentImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.openrdf.model.impl.URIImpl;
import org.openrdf.query.BindingSet;
import org.openrdf.query.impl.EmptyBindingSet;
import org.openrdf.query.parser.ParsedQuery;
import org.openrdf.query.parser.sparql.SPARQLParser;

/**
 * Stores each text file named on the command line as a GATE document in the SAR, over a TRREE
 * connection, loads each back by its document URI, and lists the stored documents with SPARQL.
 */
public class SarExample {

    public static void main(String[] args) throws Exception {
        TRREEConnection con = new TRREEConnection(new TRREEAdapter());
        // The connection is passed twice: once as the store, and once as the RdfQuery that the
        // pipeline searches with.
        SarPipeline sar = SarPipeline.create(con, con);
        // The pipeline is started once, before the first store or load.
        sar.start();

        for (String file : args) {
            Document doc = new DocumentImpl();
            // Only the file name part becomes the document name, so two paths with the same file
            // name give the same document URI.
            doc.setName(new File(file).getName());
            doc.setContent(new DocumentContentImpl(Files.readString(Path.of(file))));
            doc.getFeatures().put("source", file);
            doc.getFeatures().put("format", "text");
            sar.store(doc);
        }

        for (String file : args) {
            // The URI is rebuilt from the file name alone, the same way the store derived it.
            Document doc = sar.load(new URIImpl(NamingUtility.documentUri(new File(file).getName())));
            System.out.printf("%s: features %s, content %d characters%n", doc.getName(), doc.getFeatures(), doc.getContent().size());
        }

        ParsedQuery query = new SPARQLParser().parseQuery(
                "SELECT ?doc ?name WHERE { ?doc <" + NamingUtility.HAS_DOCUMENT_NAME + "> ?name } ORDER BY ?doc", null);
        // A null tripleset puts no restriction on the query, so every stored name is listed.
        CloseableIterator<? extends BindingSet> rows = con.evaluate(query.getTupleExpr(), EmptyBindingSet.getInstance(), query.getDataset(), false, null);
        while (rows.hasNext()) {
            BindingSet row = rows.next();
            System.out.println(row.getValue("doc") + " hasDocumentName " + row.getValue("name"));
        }
        // The rows are closed once drained, so whatever the evaluation holds is released.
        rows.close();

        // The pipeline is finished before the connection underneath it is closed.
        sar.finish();
        con.close();
    }
}
