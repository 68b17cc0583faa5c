/*
 * Wraps a mutable list of snapshots. The no-argument constructor starts with an empty list, while
 * the list constructor and `setIGurts` keep the given list itself, so outside changes to that list
 * show up here.
 */
package com.dorvavia.igurt;

import java.util.ArrayList;
import java.util.List;

class DocumentationIGurtSnapshots {
    private List<DocumentationIGurtSnapshot> iGurts;

    DocumentationIGurtSnapshots() {
        this.iGurts = new ArrayList<>();
    }
    
    public DocumentationIGurtSnapshots(List<DocumentationIGurtSnapshot> iGurts) {
        this.iGurts = iGurts;
    }

    List<DocumentationIGurtSnapshot> getIGurts( ) {
        return this.iGurts;
    }

    public void setIGurts(List<DocumentationIGurtSnapshot> iGurts) { this.iGurts = iGurts; }

    void addIGurt(DocumentationIGurtSnapshot iGurt) { this.iGurts.add(iGurt); }

    /**
     * Removes by index and shifts later items down one place; an index out of range throws.
     */
    void removeIGurt(int pos) { this.iGurts.remove(pos); }

    DocumentationIGurtSnapshot get(int i) { return this.iGurts.get(i); }
}
