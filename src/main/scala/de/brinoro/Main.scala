/*
 * Starts an Akka HTTP server on localhost:8080 with three routes: GET /hello returns fixed HTML,
 * GET /articles/<n> sends a generated file as a download, and PUT /products/<n> streams the
 * request body to a validator and answers 200 or 406.
 */
package de.brinoro

import akka.http.scaladsl.Http
import akka.http.scaladsl.model.{HttpEntity, _}
import akka.http.scaladsl.model.headers.ContentDispositionTypes.attachment
import akka.http.scaladsl.server._
import akka.stream.ActorMaterializer
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.model.headers.`Content-Disposition`
import scala.util.{Failure, Success}

/**
  * Entry point that starts the HTTP server.
  */
object Main extends App {
  /**
   * The implicit system and materializer are picked up by Http() and the streaming entities.
   */
  implicit lazy val actorSystem = akka.actor.ActorSystem("system")
  implicit lazy val actorMaterializer = ActorMaterializer()

  val host = "localhost"
  val port = 8080
  val route: Route =
    path("hello") {
      get {
        complete(
          HttpEntity(
            ContentTypes.`text/html(UTF-8)`,
            "<h1>Say hello to brinoro</h1>"))
      }
    } ~ get {
      // IntNumber turns the segment into an Int, so /articles/500 gives lines = 500; a non-numeric
      // segment does not match.
      pathPrefix("articles" / IntNumber) { lines =>
          complete {
            val (filename, stream) = ArticleGenerator.generate(lines)
            HttpResponse(
              headers = collection.immutable.Seq(`Content-Disposition`(attachment, Map("filename" -> filename))),
              entity = HttpEntity(ContentType(MediaTypes.`application/octet-stream`), stream)
            )
          }
        }
    } ~ put {
      pathPrefix("products"/IntNumber) { lines =>
          // Lifts the default entity size limit, so large uploads are read in full.
          withoutSizeLimit {
            extractDataBytes { bytes =>
              onComplete(ProductStreamValidator.validate(bytes, lines)) {
                case Success(correct) =>
                   if(correct) {
                      complete(HttpResponse(200, entity = HttpEntity("Finished reading data, result is correct")))
                    } else {
                      complete(HttpResponse(406, entity = HttpEntity("Finished reading csv file, not valid")))
                   }
                case Failure(f) => complete(f)
              }
            }
        }
      }
    }

  // Binding is asynchronous, so the message below can print before the port is open.
  Http().bindAndHandle(route, host, port)
  printf(s"Server runs on $host:$port")
}
