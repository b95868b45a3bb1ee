package com.jalrilio.openbleam.forest.template

/**
 * Published on RxBus once a form data has been sent.
 */
class OnFormDataCreatedEvent
