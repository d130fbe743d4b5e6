package tracing;

/** Named sections in the system trace, over android.os.Trace. */
public final class Trace {
  // android.os.Trace refuses longer section names.
  private static final int MAX_NAME_LENGTH = 127;

  private Trace() {}

  public static void begin(String name) {
    android.os.Trace.beginSection(
        name.length() > MAX_NAME_LENGTH ? name.substring(0, MAX_NAME_LENGTH) : name);
  }

  public static void end() {
    android.os.Trace.endSection();
  }
}
