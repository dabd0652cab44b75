package pl.talrotro.androidcommons;

/**
 * Binding resource ids of the bindable properties that androidcommons uses, the same numbers as
 * pl.talrotro.trackman.BR.
 */
public class BR {
  public static final int _all = 0;

  public static final int labelVisibility = 18;

  public static final int sbProgress = 35;

  public static final int text = 46;
}
