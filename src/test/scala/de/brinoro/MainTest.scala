/*
 * Checks that the running server answers the hello path with status 200 and the greeting heading.
 */
package de.brinoro

import org.junit.Assert.assertEquals
import org.junit.Test

class MainTest {

  @Test def helloAnswersTheGreeting(): Unit = {
    val response = TestServer.send(TestServer.request("/hello"))
    assertEquals(200, response.statusCode)
    assertEquals("<h1>Say hello to brinoro</h1>", response.body)
  }
}
