package utils.debugging;

/** Placeholder generated aapt stub. Do not edit manually. */
public final class R {
  private R() {}
}
