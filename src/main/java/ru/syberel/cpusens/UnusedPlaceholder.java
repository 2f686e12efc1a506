/*
 * Declares an empty package-private class with no fields or methods.
 */
package ru.syberel.cpusens;

class UnusedPlaceholder {
}
