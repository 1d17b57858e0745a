/*
 * Declares an empty class with no fields or methods.
 */
package Utill.Tools;

public class UserToken {
}
