package de.brinoro

import akka.stream.scaladsl.{Framing, Source}
import akka.util.ByteString

object ArticleConverter {

  /**
    * Converts the article CSV into product lines, one for each run of consecutive articles with the
    * same product id: name, description and price of the cheapest article in stock, and the stock of
    * the whole run. A run without any article in stock gives no line.
    * @param articles stream with the article CSV
    * @return the stream with the product lines
    */
  def toProducts(articles: Source[ByteString, Any]): Source[String, Any] =
    articles.via(Framing.delimiter(ByteString("\n"), Int.MaxValue, false))
      .map { line =>
        val Array(id, productId, name, description, price, inStock) = line.utf8String.split(',')
        Article(Article.Id(id), Article.ProductId(productId), name, description, Article.Money(price.toDouble), inStock.toInt)
      }
      // Collects the run, handing on the finished one when the product id changes or the stream ends.
      .statefulMap(() => Vector.empty[Article])(
        (run, article) =>
          if (run.headOption.forall(_.productId == article.productId)) (run :+ article, Vector.empty)
          else (Vector(article), run),
        run => Some(run))
      .mapConcat { run =>
        run.filter(_.inStock > 0).minByOption(_.price.value).map { cheapest =>
          s"${cheapest.productId},${cheapest.name},${cheapest.description},${cheapest.price},${run.map(_.inStock).sum}"
        }
      }
}
