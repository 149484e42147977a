/*
 * Node that exposes a list of items, a value and a next node.
 */
package unnamed;

import java.util.List;

public interface ValueNode {
  List<String> getItems();

  String getValue();

  ValueNode next();
}
