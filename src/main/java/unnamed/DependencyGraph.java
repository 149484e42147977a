/*
 * Builds a graph from components and checks it for cycles. toGraph files each node under a key for
 * every interface its component provides, then links each node to the providers of its
 * direct-injection dependencies in both directions. validateDependencies repeatedly removes nodes
 * that nothing depends on. If fewer nodes are removed than components were given, it throws
 * DependencyCycleException listing the components that are left.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.DependencyCycleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DependencyGraph {

  /**
   * Lookup key pairing a type with a flag; the same type under true and under false gives two
   * separate keys.
   */
  public static class ComponentKey {

      public final Class<?> type;

      public final boolean direct;

      public ComponentKey(Class<?> type, boolean direct) {
          this.type = type;
          this.direct = direct;
      }

      public static boolean isDirect(ComponentKey key) {
          return key.direct;
      }

      @Override
      public boolean equals(Object o) {
          if (!(o instanceof ComponentKey)) {
              return false;
          }
          ComponentKey other = (ComponentKey) o;
          return other.type.equals(this.type) && other.direct == this.direct;
      }

      @Override
      public int hashCode() {
          // Mixes both fields, so keys that are equal under equals hash alike.
          return (((this.type.hashCode() ^ 1000003) * 1000003) ^ Boolean.valueOf(this.direct).hashCode());
      }
  }

  /**
   * Nodes do not override equals, so the sets below compare them by identity.
   */
  public static class Node {

      public final Component<?> component;

      public final Set<Node> dependencies = new HashSet<>();

      public final Set<Node> dependents = new HashSet<>();

      public Node(Component<?> component) {
          this.component = component;
      }

      public void addDependency(Node node) {
          this.dependencies.add(node);
      }

      public void addDependent(Node node) {
          this.dependents.add(node);
      }

      public Component<?> getComponent() {
          return this.component;
      }

      public Set<Node> getDependencies() {
          return this.dependencies;
      }

      public boolean hasNoDependencies() {
          return this.dependencies.isEmpty();
      }

      public boolean hasNoDependents() {
          return this.dependents.isEmpty();
      }

      public void removeDependent(Node node) {
          this.dependents.remove(node);
      }
  }

  public static Set<Node> getRoots(Set<Node> nodes) {
      Set<Node> roots = new HashSet<>();
      for (Node node : nodes) {
          if (node.hasNoDependents()) {
              roots.add(node);
          }
      }
      return roots;
  }

  public static Set<Node> toGraph(List<Component<?>> components) {
      Map<ComponentKey, Set<Node>> map = new HashMap<>(components.size());
      for (Component<?> component : components) {
          Node node = new Node(component);
          for (Class<?> type : component.getProvidedInterfaces()) {
              // The flag is true for components that are not values, so the key they get differs
              // from a value component's key for the same interface.
              ComponentKey componentKey = new ComponentKey(type, !component.isValue());
              if (!map.containsKey(componentKey)) {
                  map.put(componentKey, new HashSet<>());
              }
              Set<Node> providers = map.get(componentKey);
              // Several providers may share a key only when its flag is true; a second provider
              // under a false key throws.
              if (providers.isEmpty() || ComponentKey.isDirect(componentKey)) {
                  providers.add(node);
              } else {
                  throw new IllegalArgumentException(String.format("Multiple components provide %s.", type));
              }
          }
      }
      for (Set<Node> providers : map.values()) {
          Iterator<Node> it = providers.iterator();
          while (it.hasNext()) {
              Node node = it.next();
              // Only direct-injection dependencies become edges; the lookup uses the dependency's
              // isSet flag, and a dependency with no provider adds no edge.
              for (Dependency dependency : node.getComponent().getDependencies()) {
                  if (dependency.isDirectInjection()) {
                      Set<Node> dependencyProviders = map.get(new ComponentKey(dependency.getInterface(), dependency.isSet()));
                      if (dependencyProviders != null) {
                          for (Node provider : dependencyProviders) {
                              node.addDependency(provider);
                              provider.addDependent(node);
                          }
                      }
                  }
              }
          }
      }
      Set<Node> nodes = new HashSet<>();
      // A node that provides several interfaces sits in several provider sets, and the HashSet
      // keeps it once.
      for (Set<Node> providers : map.values()) {
          nodes.addAll(providers);
      }
      return nodes;
  }

  public static void validateDependencies(List<Component<?>> components) {
      Set<Node> nodes = toGraph(components);
      Set<Node> roots = getRoots(nodes);
      int removedCount = 0;
      while (!roots.isEmpty()) {
          // Roots are taken in hash-set order, which is fine because any node without dependents
          // may be removed next.
          Node root = roots.iterator().next();
          roots.remove(root);
          removedCount++;
          Iterator<Node> it = root.getDependencies().iterator();
          while (it.hasNext()) {
              Node dependency = it.next();
              dependency.removeDependent(root);
              // If A depends on B and B on C, only A starts as a root; removing A frees B,
              // removing B frees C, and the count reaches three.
              if (dependency.hasNoDependents()) {
                  roots.add(dependency);
              }
          }
      }
      // Nodes on a cycle never lose all their dependents, so they are never counted and the total
      // falls short.
      if (removedCount != components.size()) {
          List<Component<?>> cycle = new ArrayList<>();
          for (Node node : nodes) {
              // Nodes that still hold both kinds of edges after the removals are reported as the
              // cycle.
              if (!node.hasNoDependents() && !node.hasNoDependencies()) {
                  cycle.add(node.getComponent());
              }
          }
          throw new DependencyCycleException(cycle);
      }
  }
}
