/*
 * Holds extras in an insertion-ordered map, with equality and hashing taken from the map's
 * contents.
 */
package com.patrykandpatrick.vico.core.entry.diff

public class MutableExtraStore {
  public val mapDelegate: LinkedHashMap<Any, Any> = LinkedHashMap(emptyMap())

  /**
   * Map equality ignores entry order, so stores filled in different orders still compare equal.
   */
  override fun equals(other: Any?): Boolean = this === other || other is MutableExtraStore && mapDelegate == other.mapDelegate

  override fun hashCode(): Int = mapDelegate.hashCode()

  public companion object {
    public val empty: MutableExtraStore = MutableExtraStore()
  }
}
