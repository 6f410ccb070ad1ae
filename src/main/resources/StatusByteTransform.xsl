<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a DTC status byte description (statusByte with one bit element per set bit) into text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:template match="/statusByte">
    <xsl:for-each select="bit">
      <xsl:if test="position() &gt; 1">, </xsl:if>
      <xsl:value-of select="."/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
