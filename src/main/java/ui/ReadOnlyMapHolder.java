package ui;

import java.util.Collections;
import java.util.Map;

public final class ReadOnlyMapHolder {
    private int limit;
    private Map map;
    
    public ReadOnlyMapHolder(Map map, int limit) {
        this.limit = limit;
        this.map = Collections.unmodifiableMap(map);
    }
    
    public final int getLimit() {
        return limit;
    }
    
    public final Map getMap() {
        return map;
    }

}
