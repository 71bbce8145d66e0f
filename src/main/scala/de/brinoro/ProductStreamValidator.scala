package de.brinoro

import akka.NotUsed
import akka.stream.{ActorMaterializer, SourceShape}
import akka.stream.scaladsl.{Flow, Framing, GraphDSL, Sink, Source}
import akka.util.ByteString
import akka.stream.scaladsl.GraphDSL.Implicits._

import scala.concurrent.Future

object ProductStreamValidator {
  implicit lazy val actorSystem = akka.actor.ActorSystem("system")
  implicit lazy val actorMaterializer = ActorMaterializer()

  /**
    * Validates the incoming byte stream and the product
    * @param bytes stream with incoming data
    * @param lines how many lines this stream should contain
    * @return true if both streams are equal, otherwise false
    */
  def validate(bytes: Source[ByteString, Any], lines: Int): Future[Boolean] = {
    // Comes from outside; a product line is far shorter than 1024 bytes, and the last may lack its newline
    val productStreamOther: Source[String, Any] = bytes.via(Framing.delimiter(ByteString("\n"), 1024, true)).map(_.utf8String)

    // Will be generated
    val (filename, articleStream) = ArticleGenerator.generate(lines)
    val productStreamOwn: Source[String, Any] = ArticleConverter.toProducts(articleStream)

    zipProductStreams(productStreamOwn, productStreamOther)
      .map(pair => {
        println(pair)
        pair._1 == pair._2
      }).runWith(Sink.fold(true)(_&&_))
  }

  /**
    * Connects two streams via zip to a new stream with the elements as tuple.
    * @param a stream a
    * @param b stream b
    * @return the stream with the processing step
    */
  def zipProductStreams(a: Source[String, Any], b: Source[String, Any]): Source[(String,String), NotUsed] = {
    Source.fromGraph(GraphDSL.create() { implicit builder =>
      // Pads the shorter stream with "\n", which no framed line holds, so a missing or extra line differs.
      val zip = builder.add(Flow[String].zipAll(b, "\n", "\n"))

      a ~> zip

      SourceShape(zip.out)
    })
  }

}
