/*
 * Checks the article download: its file name, one six-field line per article with distinct first
 * fields, and the same body on a second request.
 */
package de.brinoro

import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test

class ArticleGeneratorTest {

  @Test def downloadHoldsOneLinePerArticle(): Unit = {
    val response = TestServer.send(TestServer.request("/articles/2500"))
    assertEquals(200, response.statusCode)
    assertEquals("attachment; filename=\"articles-2500.csv\"", response.headers.firstValue("Content-Disposition").get)
    // The -1 limit keeps the empty string after the final newline, which shows the body ends with
    // one.
    val lines = response.body.split("\n", -1).toList
    assertEquals("", lines.last)
    val articles = lines.init.map(_.split(",", -1))
    assertEquals(2500, articles.size)
    assertTrue(articles.forall(_.length == 6))
    assertEquals(2500, articles.map(_.head).distinct.size)
    assertEquals(response.body, TestServer.send(TestServer.request("/articles/2500")).body)

    assertEquals(404, TestServer.send(TestServer.request("/articles/abc")).statusCode)
  }
}
