/*
 * Sends JSON requests over HTTP with scalaj-http and parses the replies with rapture, all within
 * `Try`. Each verb method hands the shared `req` helper a function that sets its body and method.
 * `req` builds the request, applies that function, adds any read timeout, and parses the reply.
 */
package draletra.http.client

import rapture.core.modes.returnTry._
import rapture.data.Parser
import rapture.json.formatters.compact._
import rapture.json.{Json, JsonAst}

import scala.util.Try

final class ScalajClient(val baseUrl: String)(implicit ast: JsonAst, stringParser: Parser[String, JsonAst])
    extends HttpClient[Try, Json] {

  import scalaj.http._

  override def get(path: String, query: Query, configuration: HttpClient.Configuration): Try[Json] = {
    req(path, query, configuration)(identity)
  }

  override def post(path: String,
                    query: Query,
                    body: Option[Json],
                    configuration: HttpClient.Configuration): Try[Json] = {
    // A missing body is sent as an empty string, so a POST always carries a body.
    req(path, query, configuration)(_.postData(body.map(Json.format(_)).getOrElse("")))
  }

  override def patch(path: String,
                     query: Query,
                     body: Option[Json],
                     configuration: HttpClient.Configuration): Try[Json] = {
    // `postData` makes the request a POST, so `method("PATCH")` must come after it to override the
    // verb.
    req(path, query, configuration)(_.postData(body.map(Json.format(_)).getOrElse("")).method("PATCH"))
  }

  override def put(path: String,
                   query: Query,
                   body: Option[Json],
                   configuration: HttpClient.Configuration): Try[Json] = {
    req(path, query, configuration)(_.put(body.map(Json.format(_)).getOrElse("")))
  }

  override def delete(path: String, query: Query, configuration: HttpClient.Configuration): Try[Json] = {
    req(path, query, configuration)(_.method("DELETE"))
  }

  private[this] def req(path: String, query: Query, configuration: HttpClient.Configuration)(
      f: HttpRequest => HttpRequest) = {

    import configuration._

    // `f` runs after the URL, query params and JSON content type are set, so each verb's changes
    // build on them.
    val baseReq = f {
      Http(baseUrl + path)
        .params(query.toList.map { case (key, value) => (key.value, value.value) })
        .headers("Content-Type" -> "application/json")
    }

    // The timeout is applied only when present and its conversion doesn't throw; otherwise the
    // default read timeout stays. Parsing below maps an empty body to JSON null rather than to a
    // failure.
    val req = timeout.flatMap(to => Try(to.toMillis.toInt).toOption).map { millis =>
      baseReq.options(HttpOptions.readTimeout(millis))
    } getOrElse baseReq

    // A network error, an error status or a non-JSON body becomes a Failure.
    Try(req.asString.throwError.body).flatMap(b => Json.parse(if (b.isEmpty) "null" else b))
  }
}
