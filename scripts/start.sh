#!/usr/bin/env bash
# Starts the app under Robolectric from its launcher (see src/test/java/com/veltetor/AppLauncher.java).
# Usage: scripts/start.sh [URL]   (a URL is sent in as a VIEW intent, as another app would)
# STANDIN_UPDATE=CODE has the stand-in update server hold a newer build of that version code,
# STANDIN_PATCH=CODE a hot patch for that version code (see README.md).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile exec:exec@start -Dstart.url="${1:-}" \
    -Dstandin.update="${STANDIN_UPDATE:-}" -Dstandin.patch="${STANDIN_PATCH:-}"
