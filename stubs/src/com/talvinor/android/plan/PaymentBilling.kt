/*
 * Keeps paid plan-and-period pairs in one in-memory set, locked on every read and write.
 */
package com.talvinor.android.plan

/**
 * Stand-in for the payment (billing) service, which can't be had here: every order is unpaid
 * until a test's own call to markPaid reports it paid.
 */
object PaymentBilling {
    private val paid = HashSet<Pair<Long, String>>()

    fun isPaid(planId: Long, period: String): Boolean = synchronized(paid) { Pair(planId, period) in paid }

    fun markPaid(planId: Long, period: String) {
        synchronized(paid) { paid.add(Pair(planId, period)) }
    }
}
