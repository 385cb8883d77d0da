package app.model;

import java.util.Comparator;

final class IndexOrder
    implements Comparator {

  @Override
  public final int compare(Object o1, Object o2) {
    ConfigNode2 m1 = (ConfigNode2) o1;
    ConfigNode2 m2 = (ConfigNode2) o2;
    return m1.getPosition() - m2.getPosition();
  }
}
