/*
 * Produces a repeatable sequence of random articles with ScalaCheck and serves them as an Akka
 * Streams source. Articles.get seeds the generator from the count and advances the seed once per
 * article. It also keeps a second seed for the product id, which changes on only some draws, so
 * runs of consecutive articles share one product id. ArticlesSource reads that iterator in batches
 * of up to 1000 and emits each batch, refilling its buffer after each one.
 */
package de.brinoro

import akka.stream.{Attributes, Outlet, SourceShape}
import akka.stream.stage.{GraphStage, GraphStageLogic, OutHandler}
import org.scalacheck.{Arbitrary, Gen}
import org.scalacheck.rng.Seed

final case class Article(
  id: Article.Id,
  productId: Article.ProductId,
  name: String,
  description: String,
  price: Article.Money,
  inStock: Int
)

object Article {
  final case class Id(value: String) extends AnyVal {
    override def toString: String = value
  }
  final case class ProductId(value: String) extends AnyVal {
    override def toString: String = value
  }
  final case class Money(value: Double) {
    override def toString: String = value.toString
  }
}

object Articles {
  def get(count: Int): Iterator[Article] = {
    // Starting from the count makes the same count always give the same articles; the seed is an
    // implicit var so later random calls read its current value.
    implicit var seed: Seed = Seed(count.toLong)
    var productIdSeed: Seed = seed
    Iterator.fill(count) {
      seed = seed.next
      // switch to a new product id for about a third of the articles
      val nextProductId = Generators.random(Gen.choose(1, 10))(seed) % 3 == 0
      if (nextProductId) {
        // Until the next switch, articleGen gets this same seed, so productIdGen yields the same
        // ProductId each time.
        productIdSeed = seed
      }

      Generators.random(Generators.articleGen(productIdSeed))
    }
  }
}

class ArticlesSource(count: Int) extends GraphStage[SourceShape[Article]] {

  private val out: Outlet[Article] = Outlet("ArticlesSource")
  override val shape: SourceShape[Article] = SourceShape(out)

  override def createLogic(inheritedAttributes: Attributes): GraphStageLogic =
    new GraphStageLogic(shape) {

      val articles: Iterator[Article] = Articles.get(count)
      var buf: List[Article] = List.empty

      // take(1000) consumes up to 1000 elements from the shared iterator into buf.
      val fillBuffer: () => Unit = () => buf = articles.take(1000).toList

      setHandler(out, new OutHandler {
        override def onPull(): Unit = {
          if (!articles.hasNext) {
            // Once the iterator is exhausted, the last batch is emitted and buf is cleared, so the
            // next pull completes the outlet.
            if (buf.isEmpty) complete(out)
            else
              emitMultiple[Article](out, buf, () => buf = Nil)
          } else {
            if (buf.nonEmpty) {
              emitMultiple[Article](out, buf, fillBuffer)
            } else {
              emitMultiple[Article](out, articles.take(1000), fillBuffer)
            }
          }
        }
      })
    }
}

object Generators {

  def random[T](g: Gen[T])(implicit seed: Seed): T = random(Arbitrary(g), seed)

  def random[T](implicit arb: Arbitrary[T], seed: Seed): T = {
    // Gen.apply gives an Option; get throws if the generator yields nothing.
    arb.arbitrary.apply(Gen.Parameters.default, seed).get
  }

  def random[T](n: Int)(implicit arb: Arbitrary[T], seed: Seed): Seq[T] = {
    val gen = Gen.listOfN(n, arb.arbitrary)
    gen.apply(Gen.Parameters.default, seed).get
  }

  private val shortIdString: Gen[String] =
    Gen.listOfN(8, Gen.oneOf(Gen.alphaNumChar, Gen.alphaUpperChar)).map(_.mkString)

  private def strGen(charGen: Gen[Char] = Gen.alphaChar, min: Int = 0, max: Int = 10): Gen[String] =
    for {
      size <- Gen.choose(min, max)
      str <- Gen.listOfN(size, charGen).map(_.mkString)
    } yield str

  private def wordsGen(strGen: Gen[String], min: Int = 0, max: Int = 5): Gen[String] =
    for {
      size <- Gen.choose(min, max)
      // Words are kept non-empty because strGen may draw length 0; a name looks like "AB CDE".
      str <- Gen.listOfN(size, strGen.retryUntil(_.nonEmpty)).map(_.mkString(" "))
    } yield str

  private val idGen: Gen[Article.Id] = shortIdString.map(s => Article.Id(s"A-$s"))

  private val productIdGen: Gen[Article.ProductId] = shortIdString.map(s => Article.ProductId(s"P-$s"))

  private val moneyGen: Gen[Article.Money] =
    // Rounds positive doubles up to two decimals, e.g. 3.141 becomes 3.15.
    Gen.posNum[Double].map(d => Article.Money(BigDecimal(d).setScale(2, BigDecimal.RoundingMode.CEILING).doubleValue))

  def articleGen(productIdSeed: Seed): Gen[Article] = {
    for {
      id <- idGen
      // Drawn with its own seed rather than from this Gen, so equal seeds give equal product ids.
      productId = Generators.random[Article.ProductId](productIdGen)(productIdSeed)
      name <- wordsGen(strGen(Gen.alphaUpperChar), 1, 3)
      description <- wordsGen(strGen())
      price <- moneyGen
      // weighted generator
      inStock <- Gen.oneOf(
        Gen.chooseNum(0, 10),
        Gen.choose(0, 50)
      )
    } yield Article(
      id = id,
      productId = productId,
      name = name,
      description = description,
      price = price,
      inStock = inStock
    )
  }
}
