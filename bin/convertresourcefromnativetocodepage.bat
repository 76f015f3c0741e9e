#!/bin/bash
# Converts a properties file back from native form: reads "$1" in code page "$3", turns \uXXXX
# escapes into their characters and writes "$2" in code page "$3". Exits non-zero on failure.
set -eo pipefail
iconv -f "$3" -t UTF-8 "$1" \
  | perl -CSD -pe 's/(?<!\\)\\u([0-9a-fA-F]{4})/chr(hex($1))/ge' \
  | iconv -f UTF-8 -t "$3" > "$2"
