/*
 * Declares an HTTP client abstract over an effect F and a JSON type J. Each verb takes a path, a
 * Query and a per-call Configuration, and yields the response as J inside F. POST, PATCH and PUT
 * also take an optional body.
 */
package draletra.http.client

import HttpClient.Configuration

import scala.concurrent.duration.Duration

trait HttpClient[F[_], J] {
  def get(path: String, query: Query, configuration: Configuration): F[J]
  def post(path: String, query: Query, body: Option[J], configuration: Configuration): F[J]
  def patch(path: String, query: Query, body: Option[J], configuration: Configuration): F[J]
  def put(path: String, query: Query, body: Option[J], configuration: Configuration): F[J]
  def delete(path: String, query: Query, configuration: Configuration): F[J]
}

object HttpClient {
  final case class Configuration(timeout: Option[Duration])
}

/**
 * Wrapping plain strings keeps query keys and values from being swapped.
 */
final case class QueryKey(value: String) extends AnyVal

final case class QueryValue(value: String) extends AnyVal
