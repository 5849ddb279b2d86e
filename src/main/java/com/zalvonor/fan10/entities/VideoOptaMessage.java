package com.zalvonor.fan10.entities;

/**
 * Video payload of an Opta video row.
 */
public class VideoOptaMessage {
}
