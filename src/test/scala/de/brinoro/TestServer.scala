package de.brinoro

import java.net.{Socket, URI}
import java.net.http.{HttpClient, HttpRequest, HttpResponse}
import java.net.http.HttpResponse.BodyHandlers

import scala.util.Try

/** Starts the program once, as the start command does, for all test classes. */
object TestServer {
  private lazy val started: Unit = {
    Main.main(Array.empty)
    // Main binds without waiting for it: wait until the port takes connections.
    Iterator.continually(Try(new Socket("localhost", 8080).close())).take(100)
      .find(connected => connected.isSuccess || { Thread.sleep(100); false })
  }

  private val client = HttpClient.newHttpClient()

  def request(path: String): HttpRequest.Builder = HttpRequest.newBuilder(URI.create(s"http://localhost:8080$path"))

  def send(request: HttpRequest.Builder): HttpResponse[String] = {
    started
    client.send(request.build(), BodyHandlers.ofString())
  }
}
