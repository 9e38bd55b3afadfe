/*
 * Christian History card view type built from the mobile card layout.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import com.solvolio.commonlogos.R

class ChristianHistoryMobileViewType : ChristianHistoryViewType(R.layout.homepage_card_christian_history_mobile)
