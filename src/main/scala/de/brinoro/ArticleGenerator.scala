package de.brinoro

import akka.NotUsed
import akka.stream.scaladsl.Source
import akka.util.ByteString

object ArticleGenerator {

  /**
    * Generates the articles as a CSV download, one line per article.
    * @param lines how many articles the file holds
    * @return the file name and the stream with the CSV lines
    */
  def generate(lines: Int): (String, Source[ByteString, NotUsed]) =
    (s"articles-$lines.csv",
      Source.fromGraph(new ArticlesSource(lines)).map(article => ByteString(article.productIterator.mkString("", ",", "\n"))))
}
