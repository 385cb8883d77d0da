package image;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The resource registry.
 */
public final class ResourceRegistry {

    /**
     * Insertion order keeps the entries in naming order: res1, res2, and so on.
     */
    private final Map entries = new LinkedHashMap();

    /**
     * The reverse lookup is keyed on the image's equals and hashCode, so equal images share one
     * name.
     */
    private final Map nameIndex = new HashMap();

    private int resourceCount = 0;

    /**
     * Form a resource name, referencing the specified image. The same image
     * always gets the same name.
     * 
     * @return the resource name
     */
    public final String nameFor(BackgroundImage backgroundImage) {
        String name = (String) nameIndex.get(backgroundImage);
        if (name != null) {
            return name;
        }
        name = backgroundImage.getName();
        // The counter only rises, so a name is never handed out twice.
        String resourceName = "res" + ++resourceCount;
        String extension = ".bin";
        if (name != null) {
            int p = name.lastIndexOf('.');
            // The extension is kept only when the dot is neither first nor last. "a.png" gives
            // "res1.png", while ".png" and "a." give "res1.bin".
            if (p > 0 && p < name.length() - 1) {
                extension = name.substring(p);
            }
        }
        resourceName = resourceName + extension;
        entries.put(resourceName, backgroundImage);
        nameIndex.put(backgroundImage, resourceName);
        return resourceName;
    }

    /**
     * Get a set of resource entries for enumeration.
     */
    public final Set getEntries() {
        return entries.entrySet();
    }

}
