/*
 * Orders section nodes by the rank of their key in a fixed three-key list, breaking ties by
 * ascending position.
 */
package app.model;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class SectionTargetOrder
    implements Comparator {

  @Override
  public final int compare(Object o1, Object o2) {
    SectionNode m1 = (SectionNode) o1;
    SectionNode m2 = (SectionNode) o2;
    // indexOf gives -1 for keys not in the list, so such nodes sort before all listed ones.
    int o1index = order.indexOf(m1.getKey());
    int o2index = order.indexOf(m2.getKey());
    return (o1index != o2index ? o1index - o2index :
        m1.getPosition() - m2.getPosition());
  }

  private final List order;

  SectionTargetOrder() {
    order = Arrays.asList(new String[]
        { "entityType.none", "sectionId.zone", "sectionId.map" });
  }
}
