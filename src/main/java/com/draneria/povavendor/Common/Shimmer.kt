package com.draneria.povavendor.Common

// The served library com.romainpiel.shimmer, under the names this app's imports use.
typealias Shimmer = com.romainpiel.shimmer.Shimmer
typealias ShimmerTextView = com.romainpiel.shimmer.ShimmerTextView
