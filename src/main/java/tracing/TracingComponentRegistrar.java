/*
 * Wraps the factory of each named component so that creating it runs inside a trace section
 * labelled with the component's name, while unnamed components pass through unchanged.
 * processRegistrar builds a new list in the registrar's own order, and traceComponent runs the
 * original factory with the same container.
 */
package tracing;

import androidx.tracing.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/** Processor that traces the creation of named Firebase components. */
public class TracingComponentRegistrar implements ComponentRegistrarProcessor {
  private static Object traceComponent(
      String componentName, Component<?> component, ComponentContainer container) {
    // Trace.endSection() sits in finally so every begin is closed even when the factory throws.
    try {
      Trace.beginSection(componentName);
      return component.getFactory().create(container);
    } finally {
      Trace.endSection();
    }
  }

  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> result = new ArrayList<>();
    for (Component component : registrar.getComponents()) {
      Component<?> newComponent = component;
      String componentName = component.getName();
      if (componentName != null) {
        // The lambda captures the original component, so the wrapper calls that component's
        // factory rather than itself, and the name stays the section label.
        newComponent =
            component.withFactory((container) -> traceComponent(componentName, component, container));
      }
      result.add(newComponent);
    }
    return result;
  }
}
