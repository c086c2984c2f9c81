/*
 * Three public coordinates, written to a MessageBuffer as doubles in x, y, z order.
 */
package app.bridge;


public final class Point3 {
  public double x, y, z;

  public void writeTo(MessageBuffer m) {
    m.writeDouble(x);
    m.writeDouble(y);
    m.writeDouble(z);
  }
}
