package features.push;

/** Placeholder generated aapt stub. Do not edit manually. */
public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_notification_default = 0x7f080155;

    private drawable() {}
  }
}
