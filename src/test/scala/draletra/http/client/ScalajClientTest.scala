/*
 * Tests ScalajClient against an in-process JDK HttpServer on a free port. The server echoes the
 * method, URI, Content-Type and body back as one JSON string, so each assertion checks exactly
 * what the client sent. The companion object builds the server and client once, and all tests
 * share them.
 */
package draletra.http.client

import java.net.InetSocketAddress
import com.sun.net.httpserver.HttpServer
import org.junit.Assert._
import org.junit.Test
import rapture.json._
import rapture.json.jsonBackends.jawn._
import scala.concurrent.duration._

object ScalajClientTest {
  // Echoes requests under /i: late on /i/slow, as a 404 on /i/404, and DELETE with an empty 204.
  val server = HttpServer.create(new InetSocketAddress(0), 0)
  server.createContext("/i", { exchange =>
    val uri = exchange.getRequestURI
    if (uri.getPath == "/i/slow") Thread.sleep(1000)
    // The trailing space stays when the body is empty, which is why bodiless expectations end in a
    // space.
    val received = s"${exchange.getRequestMethod} $uri ${exchange.getRequestHeaders.getFirst("Content-Type")} "
    val bytes = Json.format(Json(received + new String(exchange.getRequestBody.readAllBytes))).getBytes
    val status = if (uri.getPath == "/i/404") 404 else if (exchange.getRequestMethod == "DELETE") 204 else 200
    // A length of -1 tells the JDK server that no body follows, as a 204 must carry none.
    exchange.sendResponseHeaders(status, if (status == 204) -1 else bytes.length)
    if (status != 204) exchange.getResponseBody.write(bytes)
    exchange.close()
  })
  server.start()

  val client = new ScalajClient(s"http://localhost:${server.getAddress.getPort}")
  val none = HttpClient.Configuration(None)
  val query = Map(QueryKey("q") -> QueryValue("a b"))
  val body = Some(json"""{"a":1}""")
}

final class ScalajClientTest {
  import ScalajClientTest._

  @Test def get(): Unit = {
    // The space in "a b" arrives form-encoded as a plus sign.
    assertEquals("GET /i?q=a+b application/json ", client.get("/i", query, none).get.as[String])
  }

  @Test def post(): Unit = {
    assertEquals("""POST /i application/json {"a":1}""", client.post("/i", Map.empty, body, none).get.as[String])
    assertEquals("POST /i application/json ", client.post("/i", Map.empty, None, none).get.as[String])
  }

  @Test def patch(): Unit = {
    assertEquals("""PATCH /i?q=a+b application/json {"a":1}""", client.patch("/i", query, body, none).get.as[String])
  }

  @Test def putAndDelete(): Unit = {
    assertEquals("""PUT /i application/json {"a":1}""", client.put("/i", Map.empty, body, none).get.as[String])
    // The test expects the empty 204 response to come back as JSON null.
    assertEquals(Json(null), client.delete("/i", Map.empty, none).get)
  }

  @Test def failures(): Unit = {
    // The 200 ms timeout is shorter than the one-second sleep on /i/slow, so this call must fail.
    assertTrue(client.get("/i/slow", Map.empty, HttpClient.Configuration(Some(200.millis))).isFailure)
    assertTrue(client.get("/i/404", Map.empty, none).isFailure)
    assertTrue(new ScalajClient("http://localhost:1").get("/", Map.empty, none).isFailure)
  }
}
