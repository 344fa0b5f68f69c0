/*
 * Defers clause registration: each clause builder appends a ClauseData to a shared list, and p()
 * shuffles that list and passes each entry to x before delegating to super.p().
 */
package kotlinx.coroutines.selects

import kotlin.PublishedApi

@PublishedApi
internal open class UnbiasedSelectImplementation<R : Any?> protected constructor() : SelectImplementation<R>(null) {
   private val g: MutableList<ClauseData> = ArrayList()

   // Registers the collected clauses in random order, then forgets them
   private fun D() {
      try {
         val cs = this.g
         cs.shuffle()

         for (cd in cs) {
            x(cd)
         }
      } finally {
         // Runs even if x throws, so no clause is left over for a later pass.
         g.clear()
      }
   }

   public override fun SelectClause0.b(block: suspend () -> R) {
      g.add(ClauseData(this.d(), this.a(), this.c(), i(), block, this.b()))
   }

   public override fun <Q : Any?> SelectClause1<Q>.g(block: suspend (Q) -> R) {
      g.add(ClauseData(this.d(), this.a(), this.c(), null, block, this.b()))
   }

   public override suspend fun p(): R {
      this.D()
      return super.p()
   }
}
