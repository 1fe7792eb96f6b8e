#!/bin/bash
# usage: unpack-aars.sh AAR_FILES_DIR OUT_DIR  -> OUT_DIR/<file name without .aar>/ per AAR
set -euo pipefail
rm -rf "$2"; mkdir -p "$2"
for f in "$1"/*.aar; do [ -e "$f" ] || continue; d="$2/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; done
echo "unpack-aars.sh: $(ls "$2" | wc -l) AARs"
