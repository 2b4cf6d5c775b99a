package feature.debug_menu;

/** Placeholder generated aapt stub. Do not edit manually. */
public final class R {
  private R() {}
}
