/*
 * Christian History card view type built from the tablet card layout.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import com.solvolio.commonlogos.R

class ChristianHistoryTabletViewType : ChristianHistoryViewType(R.layout.homepage_card_christian_history_tablet)
