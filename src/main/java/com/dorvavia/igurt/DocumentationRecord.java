/*
 * Holds one documentation entry: its date string, iGurt snapshots, location, vehicle registration,
 * note and three image file paths. All fields are set once in the constructor and are then only
 * read through package-private getters.
 */
package com.dorvavia.igurt;

public class DocumentationRecord {
    private String date;
    private DocumentationIGurtSnapshots iGurts;
    private String location;
    private String vehicleRegistration;

    private String note;
    private String imageFilePath1;
    private String imageFilePath2;
    private String imageFilePath3;

    /**
     * The date arrives as the already formatted string that the adapter shows and parses for time
     * filtering; unused image slots arrive as empty strings, as the input dialog passes them.
     */
    DocumentationRecord(String date, DocumentationIGurtSnapshots iGurts, String location, String vehicleRegistration,
                        String note, String imageFilePath1, String imageFilePath2, String imageFilePath3) {
        this.date = date;
        this.iGurts = iGurts;
        this.location = location;
        this.vehicleRegistration = vehicleRegistration;
        this.note = note;
        this.imageFilePath1 = imageFilePath1;
        this.imageFilePath2 = imageFilePath2;
        this.imageFilePath3 = imageFilePath3;
    }

    String getDate() {
        return date;
    }

    DocumentationIGurtSnapshots getIGurts() {
        return iGurts;
    }

    String getLocation() {
        return location;
    }

    String getVehicleRegistration() {
        return vehicleRegistration;
    }

    String getNote() {
        return note;
    }

    String getImageFilePath1() {
        return imageFilePath1;
    }

    String getImageFilePath2() {
        return imageFilePath2;
    }

    String getImageFilePath3() {
        return imageFilePath3;
    }
}
