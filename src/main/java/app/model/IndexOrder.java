/*
 * Orders section nodes by ascending position, by subtracting the second node's position from the
 * first's.
 */
package app.model;

import java.util.Comparator;

final class IndexOrder
    implements Comparator {

  @Override
  public final int compare(Object o1, Object o2) {
    SectionNode m1 = (SectionNode) o1;
    SectionNode m2 = (SectionNode) o2;
    return m1.getPosition() - m2.getPosition();
  }
}
