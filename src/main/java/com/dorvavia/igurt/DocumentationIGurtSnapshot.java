package com.dorvavia.igurt;

/**
 * Holds one pair of an id string and an integer tension that cannot change after construction; the
 * PDF export prints it as the id followed by the tension in daN.
 */
public class DocumentationIGurtSnapshot {
    private String id;
    private int tension;

    DocumentationIGurtSnapshot(String id,  int tension) {
        this.id = id;
        this.tension = tension;
    }

    public String getId( ) {
        return this.id;
    }

    public int getTension() { return this.tension; }
}
