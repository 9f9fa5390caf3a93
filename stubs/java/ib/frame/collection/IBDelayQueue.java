/*
 * Stand-in for the maker's framework library (ib.frame), which no registry serves. The alerter
 * only names this type for a field it never uses.
 */
package ib.frame.collection;

public class IBDelayQueue<E> {
}
