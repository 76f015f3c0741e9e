#!/bin/bash
# Converts a properties file to native form: reads "$1" in code page "$3" and writes "$2" in ASCII,
# every other character as a \uXXXX escape. Exits non-zero when the conversion fails.
set -eo pipefail
iconv -f "$3" -t UTF-8 "$1" \
  | perl -MEncode -CSD -pe 's/([^\x00-\x7F])/join("", map { sprintf("\\u%04X", $_) } unpack("n*", Encode::encode("UTF-16BE", $1)))/ge' \
  > "$2"
