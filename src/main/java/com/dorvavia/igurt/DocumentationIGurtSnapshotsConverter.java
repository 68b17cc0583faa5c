/*
 * Converts a set of iGurt snapshots to and from one stored string, in which each snapshot is
 * written as its id, a space and its tension, followed by a comma. The two methods reverse each
 * other as long as no id contains a comma or whitespace.
 */
package com.dorvavia.igurt;

import java.util.Arrays;
import java.util.List;

public class DocumentationIGurtSnapshotsConverter {
    public DocumentationIGurtSnapshots storedStringToIGurtSnapshots(String iGurtSnapshotsString) {
        // String.split drops trailing empty strings, so "A1 42,B2 17," yields two lines, while an
        // empty input yields a single empty line, which is skipped below.
        List<String> iGurtSnapshotLines = Arrays.asList(iGurtSnapshotsString.split(","));

        DocumentationIGurtSnapshots iGurtSnapshots = new DocumentationIGurtSnapshots();

        for (String iGurtSnapshotLine : iGurtSnapshotLines) {
            // an empty stored string holds no snapshots
            if (iGurtSnapshotLine.isEmpty()) {
                continue;
            }
            // Splits on one whitespace character; index 0 is the id and index 1 is the tension,
            // parsed as an Integer.
            List<String> values = Arrays.asList(iGurtSnapshotLine.split("\\s"));
            DocumentationIGurtSnapshot iGurtSnapshot =
                    new DocumentationIGurtSnapshot(values.get(0), Integer.valueOf(values.get(1)));
            iGurtSnapshots.addIGurt(iGurtSnapshot);
        }
        return iGurtSnapshots;
    }

    public String iGurtSnapshotsToStoredString(DocumentationIGurtSnapshots iGurtSnapshots) {
        StringBuilder stringBuilder = new StringBuilder();

        for (DocumentationIGurtSnapshot iGurtSnapshot : iGurtSnapshots.getIGurts()) {
            stringBuilder.append(iGurtSnapshot.getId());
            stringBuilder.append(" ");
            stringBuilder.append(iGurtSnapshot.getTension());
            // Every entry, the last one included, ends with a comma, which the reader's split
            // absorbs.
            stringBuilder.append(",");
        }
        return stringBuilder.toString();
    }

}
