/*
 * Query maps each key to a single value, so keys cannot repeat.
 */
package draletra.http

package object client {
  type Query = Map[QueryKey, QueryValue]
}
