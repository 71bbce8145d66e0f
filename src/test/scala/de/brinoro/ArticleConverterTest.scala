/*
 * Checks the conversion two ways: the server's own article download, converted and uploaded back,
 * must pass its check, and a small hand-written CSV must give the traced lines.
 */
package de.brinoro

import java.net.http.HttpRequest.BodyPublishers

import akka.stream.scaladsl.{Sink, Source}
import akka.util.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test

import scala.concurrent.Await
import scala.concurrent.duration._

class ArticleConverterTest {

  private def toProducts(articles: String): Seq[String] =
    Await.result(ArticleConverter.toProducts(Source.single(ByteString(articles)))
      .runWith(Sink.seq)(ProductStreamValidator.actorMaterializer), 10.seconds)

  private def upload(products: Seq[String]) =
    TestServer.send(TestServer.request("/products/50").PUT(BodyPublishers.ofString(products.map(_ + "\n").mkString)))

  @Test def uploadIsCheckedAgainstTheOwnProducts(): Unit = {
    val products = toProducts(TestServer.send(TestServer.request("/articles/50")).body)

    val correct = upload(products)
    assertEquals(200, correct.statusCode)
    assertEquals("Finished reading data, result is correct", correct.body)
    // Appending a character to the first line or dropping the last line each makes the upload fail
    // with 406.
    assertEquals(406, upload(products.updated(0, products.head + "1")).statusCode)
    assertEquals(406, upload(products.init).statusCode)
  }

  @Test def productsFollowTheRunsOfArticles(): Unit = {
    val articles =
      """A-1,P-1,CHEAP,out of stock,1.0,0
        |A-2,P-1,FIRST,in stock,2.5,3
        |A-3,P-1,SAME PRICE,,2.5,4
        |A-4,P-2,NONE,,1.0,0
        |A-5,P-1,AGAIN,,4.0,1
        |""".stripMargin
    // A-1 has no stock, A-2 and A-3 tie at 2.5 so the first is kept with stock 3+4=7, P-2 has none
    // in stock, and A-5 starts a new P-1 run.
    assertEquals(Seq("P-1,FIRST,in stock,2.5,7", "P-1,AGAIN,,4.0,1"), toProducts(articles))
  }
}
