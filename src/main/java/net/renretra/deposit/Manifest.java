/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package net.renretra.deposit;

public final class Manifest {
   public static final class permission {
       public static final String C2D_MESSAGE = "net.renretra.deposit.permission.C2D_MESSAGE";
   }
}
