/*
 * Pairs a column count with an unmodifiable view of a map. The view still shows later changes made
 * to the original map, but rejects writes made through getMap.
 */
package ui;

import java.util.Collections;
import java.util.Map;

public final class ReadOnlyMapHolder {
    private int columns;
    private Map map;
    
    public ReadOnlyMapHolder(Map map, int columns) {
        this.columns = columns;
        this.map = Collections.unmodifiableMap(map);
    }
    
    public final int getColumns() {
        return columns;
    }
    
    public final Map getMap() {
        return map;
    }

}
