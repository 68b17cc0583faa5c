/*
 * Starts with num empty INACTIVE positions; num of zero or less gives none.
 */
package com.dorvavia.igurt;

import java.util.ArrayList;

public class IGurtPositionArrayList extends ArrayList<IGurtPosition> {

    IGurtPositionArrayList(int num) {
        for (int cnt = 0; cnt < num; cnt++) {
            add(new IGurtPosition());
        }
    }
}
