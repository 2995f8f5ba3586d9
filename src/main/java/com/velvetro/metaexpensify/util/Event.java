package com.velvetro.metaexpensify.util;

/**
 * A value delivered once through LiveData: the first getContentIfNotHandled() returns it, later
 * calls return null, so an observer that is attached again does not act on it twice.
 */
public class Event<T> {
  private final T content;
  private boolean handled = false;

  public Event(T content) {
    this.content = content;
  }

  public T getContentIfNotHandled() {
    if (handled) {
      return null;
    }
    handled = true;
    return content;
  }
}
