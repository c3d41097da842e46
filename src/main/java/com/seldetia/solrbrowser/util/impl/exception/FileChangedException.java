package com.seldetia.solrbrowser.util.impl.exception;

/**
 * Thrown when a file's contents have changed.
 */
public class FileChangedException extends Exception {
  /**
   * Fixed ID keeps serialized instances readable across recompiles of this class.
   */
  private static final long serialVersionUID = 6618061646511257370L;

  public FileChangedException() {
    super();
  }

  public FileChangedException(String message) {
    super(message);
  }
}
