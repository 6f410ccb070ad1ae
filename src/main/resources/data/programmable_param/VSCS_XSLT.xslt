<?xml version="1.0" encoding="UTF-8"?>
<!-- Formats a VSCS file for the programmable parameters tool: every element and attribute is
     copied, whitespace between elements is dropped and the output is indented, one element a line,
     so that the filter that follows sees each element on its own. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:strip-space elements="*"/>
  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>
  <xsl:template match="text()">
    <xsl:value-of select="normalize-space(.)"/>
  </xsl:template>
</xsl:stylesheet>
