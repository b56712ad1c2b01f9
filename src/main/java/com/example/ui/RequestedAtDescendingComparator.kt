package com.example.ui

import com.example.data.models.DeletionRequest

/**
 * Comparator personnalisé pour trier les demandes de suppression par date décroissante (Le plus récent d'abord).
 */
class RequestedAtDescendingComparator : Comparator<DeletionRequest> {
    override fun compare(o1: DeletionRequest, o2: DeletionRequest): Int {
        // Arguments are swapped, so a later requestedAt sorts first; equal values compare as 0.
        return compareValues(o2.requestedAt, o1.requestedAt)
    }
}
