/*
 * Stack of short values backed by a growable array; top indexes the last pushed element, and -1
 * means empty.
 */
package com.ralvivan;

public class ShortStack {

  private short[] elements;
  private int top;

  public ShortStack(int length) {
    elements = new short[length];
    top = -1;
  }

  private void grow() {
    // Doubles the capacity, for example from 4 to 8 slots, keeping the existing elements in place.
    short[] newElements = new short[elements.length << 1];
    System.arraycopy(elements, 0, newElements, 0, elements.length);
    this.elements = newElements;
  }

  public short pop() {
    // On an empty stack the index is -1, and the array access throws.
    return elements[top--];
  }

  public short peek() {
    return elements[top];
  }

  public void push(final short val) {
    if (elements.length == top + 1) grow();
    elements[++top] = val;
  }

  public void clear() {
    // Only resets the index; old values remain in the array and still appear in toString.
    top = -1;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("<ShortStack vector:[");
    for (int i = 0; i < elements.length; i++) {
      if (i != 0) sb.append(" ");
      if (i == top) sb.append(">>");
      sb.append(elements[i]);
      if (i == top) sb.append("<<");
    }
    sb.append("]>");
    return sb.toString();
  }
}
