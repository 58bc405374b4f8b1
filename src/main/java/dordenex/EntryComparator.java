/*
 * Orders zip entries for the table by the model's sort column and direction, read from the model
 * on every compare so a change takes effect on the next sort. Column 1 compares names ignoring
 * case, 2 the text after the last dot, 3 to 5 time, size and compressed size, and 6 the saved
 * percentage; any other column leaves entries tied. The model's direction flag then keeps or
 * negates the result.
 */
package dordenex;

import java.util.Comparator;
import java.util.zip.ZipEntry;

final class EntryComparator implements Comparator {
        private final ZipTableModel model;
        EntryComparator(ZipTableModel model) {
            this.model = model;
        }
        public final int compare(Object o1, Object o2) {
            ZipEntry e1 = (ZipEntry) o1;
            ZipEntry e2 = (ZipEntry) o2;
            int result = 0;

            if (ZipTableModel.sortColumnOf(model) == 0) {
                /* Column 0 keeps the current order */
                result = 0;
            }
            else if (ZipTableModel.sortColumnOf(model) == 1) {
                result = e1.getName().compareToIgnoreCase(e2.getName());
            }
            else if (ZipTableModel.sortColumnOf(model) == 2) {
                // The type as the Type column shows it; names without one sort together first.
                int i1 = e1.getName().lastIndexOf(".");
                int i2 = e2.getName().lastIndexOf(".");
                // The dot must sit past index 1 to count: "ab.txt" gives "TXT", while "a.txt"
                // gives "" and sorts with the names that have no type.
                result = (i1 > 1 ? e1.getName().substring(i1 + 1).toUpperCase() : "")
                    .compareTo(i2 > 1 ? e2.getName().substring(i2 + 1).toUpperCase() : "");
            }
            else if (ZipTableModel.sortColumnOf(model) == 3) {
                result = Long.compare(e1.getTime(), e2.getTime());
            }
            else if (ZipTableModel.sortColumnOf(model) == 4) {
                result = Long.compare(e1.getSize(), e2.getSize());
            }
            else if (ZipTableModel.sortColumnOf(model) == 5) {
                result = Long.compare(e1.getCompressedSize(), e2.getCompressedSize());
            }
            else if (ZipTableModel.sortColumnOf(model) == 6) {
                // The saved percentage is (size - compressed) * 100 / size in integer arithmetic,
                // so 1000 bytes stored as 250 gives 75; a size of 0 or below, such as -1 when
                // unknown, skips the division and is used as the value itself.
                int e1Compressed = (int) e1.getSize();
                if (e1Compressed > 0)
                    e1Compressed = (int) ((e1.getSize() - e1.getCompressedSize()) * 100 / e1.getSize());
                int e2Compressed = (int) e2.getSize();
                if (e2Compressed > 0)
                    e2Compressed = (int) ((e2.getSize() - e2.getCompressedSize()) * 100 / e2.getSize());
                result = e1Compressed - e2Compressed;
            }
            if (ZipTableModel.isSortAscending(model)) {
                return result;
            }

            return -result;
        }
        public final boolean equals(Object o) {
            return (o instanceof ZipEntry);
        }
    }
