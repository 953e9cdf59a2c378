/*
 * Orders SingleBulb objects by their timeStamp field, smallest first, using Long.compare, so large
 * differences cannot overflow as subtraction could.
 */
package com.dradador.somorio.rainbow7.data;

import java.util.Comparator;

public class CompratorBulb implements Comparator<SingleBulb> {
    @Override
    public int compare(SingleBulb o1, SingleBulb o2) {
        return Long.compare(o1.timeStamp, o2.timeStamp);
    }
}
