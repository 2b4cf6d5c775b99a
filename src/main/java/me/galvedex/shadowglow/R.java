package me.galvedex.shadowglow;

/** Placeholder generated aapt stub. Do not edit manually. */
public final class R {
  private R() {}
}
